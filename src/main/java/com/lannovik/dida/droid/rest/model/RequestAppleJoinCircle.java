/*
 * Carries actorId, an invitation key string and an apply message for joining a circle, as plain
 * properties with no validation.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

public class RequestAppleJoinCircle implements Serializable {
  private static final long serialVersionUID = -561092776573681976L;
  /**
   * Stays 0 until setActorId is called, while invitationKey and applyMessage stay null until they
   * are set.
   */
  private long              actorId;
  private String            invitationKey;
  private String            applyMessage;

  public long getActorId() {
    return actorId;
  }

  public void setActorId(long actorId) {
    this.actorId = actorId;
  }

  public String getInvitationKey() {
    return invitationKey;
  }

  public void setInvitationKey(String invitationKey) {
    this.invitationKey = invitationKey;
  }

  public String getApplyMessage() {
    return applyMessage;
  }

  public void setApplyMessage(String applyMessage) {
    this.applyMessage = applyMessage;
  }
}
