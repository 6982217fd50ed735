/*
 * Plain data carried inside a call invitation, with no logic of its own. Gson maps it by field
 * name, so renaming a field breaks reading between two builds that differ in it.
 */
package com.example.mylibrary.bean;

/**
 * A call invitation. Gson writes it as the invitation's content on the caller's side and reads it
 * back on the callee's side, so both sides rely on these field names.
 */
public class MessageBean {
    /**
     * A field absent from the JSON keeps its Java default: time and istype read as 0, iscall as
     * false, and the strings and type as null.
     */
    private int time;
    private String portrait;
    private String name;
    private String content;
    private int istype;
    private String taskid;
    private String token;
    private String transfer;
    private boolean iscall;
    /**
     * Written and read as a JSON array of strings.
     */
    private String[] type;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIstype() {
        return istype;
    }

    public void setIstype(int istype) {
        this.istype = istype;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTransfer() {
        return transfer;
    }

    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }

    /**
     * Gson works on the fields, not on accessors, so this getter's name has no effect on the JSON.
     */
    public boolean isIscall() {
        return iscall;
    }

    public void setIscall(boolean iscall) {
        this.iscall = iscall;
    }

    public String[] getType() {
        return type;
    }

    public void setType(String[] type) {
        this.type = type;
    }
}
