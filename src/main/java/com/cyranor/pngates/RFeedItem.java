/*
 * Holds one reply's id, message, poster and time as plain strings, with no checks on them; each
 * getter returns null until its setter has run.
 */
package com.cyranor.pngates;

public class RFeedItem {
    private String replyID, replyMessage, replyOP, replyTime;

    public String getReplyID() {
        return replyID;
    }

    public void setReplyID(String id) {
        replyID = id;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(String message) {
        replyMessage = message;
    }

    public String getReplyOP() {
        return replyOP;
    }

    public void setReplyOP(String replyOP) {
        this.replyOP = replyOP;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String time) {
        replyTime = time;
    }
}
