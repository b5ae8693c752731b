/*
 * Holds the values of a profile edit as plain fields, each read and written through its own getter
 * and setter, so a caller can fill the object field by field and read each value back when
 * building the request. It checks no range and converts nothing; whatever a setter receives is
 * what the matching getter returns.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;
import java.util.List;

/**
 * Profile being edited. The screens send its values as multipart parts of the same names;
 * tags go as their JSON text and equipment as a comma-separated list.
 */
public class RequestChangeProfile implements Serializable {

	/**
	 * Fixed serialization version; keep it at 1 only while old serialized copies can still be read
	 * into the current field layout.
	 */
	private static final long serialVersionUID = 1L;

	private String displayName;

	/**
	 * 0, 1 or 2 as picked on the profile screens.
	 */
	private int gender;

	/**
	 * The int fields here default to 0 when never set, so an unset age, height, weight, position,
	 * reach, arm span or training year cannot be told apart from a real 0.
	 */
	private int age;

	private int height;

	private int weight;

	private int position;

	private int reachJump;

	private int armspan;

	private int trainingYear;

	/**
	 * Kept as text rather than a number, so no numeric parsing happens here.
	 */
	private String stars;

	private String supportTeam;

	/**
	 * Null until set, which differs from an empty list; the getter hands back the stored list
	 * itself, so edits a caller makes to it change this object too.
	 */
	private List<RequestProfileTag> tags;

	/**
	 * Same reference rules as tags: null until set, and returned without copying.
	 */
	private List<String> equipment;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getReachJump() {
		return reachJump;
	}

	public void setReachJump(int reachJump) {
		this.reachJump = reachJump;
	}

	public int getArmspan() {
		return armspan;
	}

	public void setArmspan(int armspan) {
		this.armspan = armspan;
	}

	public int getTrainingYear() {
		return trainingYear;
	}

	public void setTrainingYear(int trainingYear) {
		this.trainingYear = trainingYear;
	}

	public String getStars() {
		return stars;
	}

	public void setStars(String stars) {
		this.stars = stars;
	}

	public String getSupportTeam() {
		return supportTeam;
	}

	public void setSupportTeam(String supportTeam) {
		this.supportTeam = supportTeam;
	}

	public List<RequestProfileTag> getTags() {
		return tags;
	}

	public void setTags(List<RequestProfileTag> tags) {
		this.tags = tags;
	}

	public List<String> getEquipment() {
		return equipment;
	}

	public void setEquipment(List<String> equipment) {
		this.equipment = equipment;
	}
}
