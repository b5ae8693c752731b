/*
 * Groups four related objects, playback, play, publish and live, each read and written through its
 * own accessor pair and null until set. Java serialization of a Hosts instance succeeds only if
 * every non-null one of these objects is itself serializable.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

public class Hosts implements Serializable{
	private Playback playback;
	private Play play;
	private Publish publish;



	public Playback getPlayback() {
		return playback;
	}

	public void setPlayback(Playback playback) {
		this.playback = playback;
	}

	public Play getPlay() {
		return play;
	}

	public void setPlay(Play play) {
		this.play = play;
	}

	public Publish getPublish() {
		return publish;
	}

	public void setPublish(Publish publish) {
		this.publish = publish;
	}

	private Lives live;

	public Lives getLive() {
		return live;
	}

	public void setLive(Lives live) {
		this.live = live;
	}

}
