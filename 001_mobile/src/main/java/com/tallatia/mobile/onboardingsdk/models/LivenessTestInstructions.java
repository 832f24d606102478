/*
 * Wraps a list of instruction strings that the constructor creates empty.
 */
package com.tallatia.mobile.onboardingsdk.models;

import java.util.ArrayList;

public class LivenessTestInstructions {

    public ArrayList<String> instructions;

    public LivenessTestInstructions(){
        instructions = new ArrayList<>();
    }
}
