package com.lanvovo.tvportal.play.model;

import java.io.Serializable;

/** A movie or TV show as the site lists it. */
public class Media implements Serializable {
    /**
     * Serializable, so a Media can be put into an Intent or Bundle as it is.
     */
    public String title;
    public String link;
    public String poster;
    public String rating;
}
