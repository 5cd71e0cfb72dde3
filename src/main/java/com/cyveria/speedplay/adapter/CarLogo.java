package com.cyveria.speedplay.adapter;

/**
 * One car logo offered for the phone's home screen: its image's path in the assets.
 */
public class CarLogo {

    private final String iconResName;

    public CarLogo(String iconResName) {
        this.iconResName = iconResName;
    }

    public String getIconResName() {
        return iconResName;
    }
}
