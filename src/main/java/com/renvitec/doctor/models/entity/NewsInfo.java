package com.renvitec.doctor.models.entity;

import com.google.gson.Gson;

/**
 * A news card (title, image, description) looked up by its code.
 */
public class NewsInfo {
    public String title;
    public String img;
    public String desc;

    /** The serialized form, sent along with the news card. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
