/*
 * Describes the five fixed tabs as shared constants. Each one pairs a string key, a drawable
 * resource id, a string resource id and the Fragment class for that tab. Instances are
 * Serializable, and every field stays mutable through its setter.
 */
package com.evvizo.tiku.model;

import com.evvizo.tiku.R;
import com.evvizo.tiku.fragment.CommunityFragment;
import com.evvizo.tiku.fragment.InformationFragment;
import com.evvizo.tiku.fragment.MyFragment;
import com.evvizo.tiku.fragment.VideoClassifyFragment;
import com.evvizo.tiku.fragment.XiTiFragment;

import java.io.Serializable;

public class TabEntity implements Serializable {

    /**
     * The constants are shared static instances, so a setter called on one changes it for every
     * caller that reads it.
     */
    public static final TabEntity one = new TabEntity("one", R.drawable.btn_one, R.string.zixun, InformationFragment.class);

    public static final TabEntity two = new TabEntity("two", R.drawable.btn_two, R.string.tiku, XiTiFragment.class);

    public static final TabEntity three = new TabEntity("three", R.drawable.btn_three, R.string.community, CommunityFragment.class);

    public static final TabEntity four = new TabEntity("four", R.drawable.btn_four, R.string.shiting, VideoClassifyFragment.class);

    public static final TabEntity five = new TabEntity("five", R.drawable.btn_five, R.string.set, MyFragment.class);

    private String stringId;
    private int imageId;
    /**
     * Holds the Fragment's Class object for this tab, a type and not an instance.
     */
    private Class<?> clss;
    private int strId;

    /**
     * Arguments go in the order key, image, text, fragment class; the third one lands in strId,
     * not stringId.
     */
    public TabEntity(String stringId, int imageId, int strid, Class<?> clss) {
        this.stringId = stringId;
        this.imageId = imageId;
        this.clss = clss;
        this.strId = strid;
    }

    public int getStrId() {
        return strId;
    }

    public void setStrId(int strId) {
        this.strId = strId;
    }

    public String getStringId() {
        return stringId;
    }

    public void setStringId(String stringId) {
        this.stringId = stringId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public Class<?> getClss() {
        return clss;
    }

    public void setClss(Class<?> clss) {
        this.clss = clss;
    }
}
