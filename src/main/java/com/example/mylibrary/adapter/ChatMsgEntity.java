/*
 * Plain holder for one chat line's text, time, sender name, display type and name-colour flag,
 * with no checks on any value.
 */
package com.example.mylibrary.adapter;

/**
 * One chat line of a live room. type picks how MyAdapter shows it, and msgType picks the name
 * colour of type 1.
 */
public class ChatMsgEntity {
    private String text;
    private String time;
    private String name;
    /**
     * 0 until set; MyAdapter reads it to pick the row's look.
     */
    private int type;
    /**
     * false until set; only consulted for type 1 lines.
     */
    private boolean msgType;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getMsgType() {
        return msgType;
    }

    public void setMsgType(boolean msgType) {
        this.msgType = msgType;
    }
}
