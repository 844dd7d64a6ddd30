/*
 * Holds one feedback submission as plain string fields plus a list of image paths, and only the
 * nested Builder can create it because the constructor is private. The upload helper turns it into
 * JSON with fastjson, which reads the getters, so every field except the image paths goes into
 * that file; the paths are used separately to copy the images.
 */
package com.galmevo.aprivate.ui.feedback;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Feedback info bean.<p>
 * All member are optional, you just need to call the builder method which you want.<br>
 * It's better to convert into JSON string to upload.
 */
public class FeedBackContent implements Serializable {
    private String type;
    private String scene;
    private String problem;
    private String time;
    private String content;
    private String contract;
    /**
     * Not serialized into JSON.
     */
    private List<String> picPaths;

    private FeedBackContent() {
        // do nothing.
    }

    public String getContent() {
        return content;
    }

    public String getContract() {
        return contract;
    }

    /**
     * Marked so fastjson skips this getter, which keeps the local image paths out of the JSON
     * file.
     */
    @JSONField(serialize = false)
    public List<String> getPicPaths() {
        return picPaths;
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

    @Override
    public String toString() {
        return "FeedBackContent{" +
                "type='" + type + '\'' +
                ", scene='" + scene + '\'' +
                ", problem='" + problem + '\'' +
                ", time='" + time + '\'' +
                ", content='" + content + '\'' +
                ", contract='" + contract + '\'' +
                ", picPaths=" + picPaths +
                '}';
    }

    /**
     * Build class with optional members.
     */
    public static class Builder {
        /**
         * A single instance is filled in place, so every build() call returns this same object,
         * and setter calls made after build() still change it.
         */
        FeedBackContent feedBackContent = new FeedBackContent();

        public FeedBackContent build() {
            return feedBackContent;
        }

        public Builder content(String content) {
            this.feedBackContent.content = content;
            return this;
        }

        public Builder contract(String contract) {
            this.feedBackContent.contract = contract;
            return this;
        }

        /**
         * Copies the given list into a new one, so later changes to the caller's list do not reach
         * the content; a null list throws on paths.size().
         */
        public Builder picPaths(@NonNull List<String> paths) {
            this.feedBackContent.picPaths = new ArrayList<>(paths.size());
            this.feedBackContent.picPaths.addAll(paths);
            return this;
        }

        public Builder problem(String problem) {
            this.feedBackContent.problem = problem;
            return this;
        }

        public Builder scene(String scene) {
            this.feedBackContent.scene = scene;
            return this;
        }

        public Builder time(String time) {
            this.feedBackContent.time = time;
            return this;
        }

        public Builder type(String type) {
            this.feedBackContent.type = type;
            return this;
        }
    }
}
