/*
 * Holds the fields of one user feedback report, filled in through the nested Builder and later
 * written whole to JSON by FeedbackUploadHelper. fastjson serializes through public getters, so
 * each getter here sets one key of the uploaded feedback.json, and renaming a getter renames that
 * key.
 */
package com.galmevo.airplug.feedback.data;

import java.util.List;

public class FeedbackContent {

    private String type;
    private String scene;
    private String problem;
    private String time;
    private String content;
    private String contract;

    /**
     * The list reference is stored as given, both here and in the Builder, so later changes to the
     * caller's list show up in this object; the upload helper reads each entry as a file path.
     */
    private List<String> picNames;

    /**
     * Copies every field from the builder as it stands; any field the builder never set stays
     * null.
     */
    public FeedbackContent(Builder builder) {
        type = builder.type;
        scene = builder.scene;
        problem = builder.problem;
        time = builder.time;
        content = builder.content;
        contract = builder.contract;
        picNames = builder.picNames;
    }

    public String getContent() {
        return content;
    }

    public String getContract() {
        return contract;
    }

    public List<String> getPicNames() {
        return picNames;
    }

    public String getProblem() {
        return problem;
    }

    public String getScene() {
        return scene;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public void setPicNames(List<String> picNames) {
        this.picNames = picNames;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Collects values through chained setters that each return this, so a report can be made in
     * one expression such as new Builder().type(t).content(c).build(). build can be called more
     * than once, and each call gives a new object that shares the same picNames list.
     */
    public static class Builder {
        private String type;
        private String scene;
        private String problem;
        private String time;
        private String content;
        private String contract;
        private List<String> picNames;

        public FeedbackContent build() {
            return new FeedbackContent(this);
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder contract(String contract) {
            this.contract = contract;
            return this;
        }

        public Builder picNames(List<String> picNames) {
            this.picNames = picNames;
            return this;
        }

        public Builder problem(String problem) {
            this.problem = problem;
            return this;
        }

        public Builder scene(String scene) {
            this.scene = scene;
            return this;
        }

        public Builder time(String time) {
            this.time = time;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }
    }
}
