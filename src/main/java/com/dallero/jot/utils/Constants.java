/*
 * Holds one shared string constant naming the pictures folder.
 */
package com.dallero.jot.utils;

public class Constants {
    public static final String PICTURES_FOLDER = "Boogie Board Jot";
}
