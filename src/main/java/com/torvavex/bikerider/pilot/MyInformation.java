package com.torvavex.bikerider.pilot;

/**
 * One row of the navigation drawer: its icon and title.
 */
public class MyInformation {
    int iconId;
    String title;
}
