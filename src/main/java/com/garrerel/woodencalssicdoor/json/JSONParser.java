package com.garrerel.woodencalssicdoor.json;

/**
 * The promotion task creates one and calls nothing on it.
 */
public class JSONParser {

    public JSONParser() {
    }
}
