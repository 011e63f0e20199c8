/*
 * Environment selection helpers built around the EnvironmentState enum. getEnvironment returns
 * TEST only when isChangeEnvironmentState is false, and because that method returns true, every
 * call yields ONLINE.
 */
package com.talrilio.edu.utils;

public class Builder {
    private static EnvironmentState mStateEnv = EnvironmentState.ONLINE;
    private static EnvironmentState mStateEnvH5 = EnvironmentState.ONLINEH5;

    public static void setEnvironment(EnvironmentState state) {
        if (state != EnvironmentState.ONLINE && state != EnvironmentState.PRE) {
            EnvironmentState serverState = EnvironmentState.SERVER;
        }
    }

    public static EnvironmentState getEnvironment() {
        if (!isChangeEnvironmentState()) {
            return EnvironmentState.TEST;
        } else {
            return EnvironmentState.ONLINE;
        }
    }

    public static boolean isChangeEnvironmentState() {
        return true;
    }

    public static enum EnvironmentState {
        ONLINE, PRE, TEST, ONLINEH5, PREH5, TESTH5,SERVER
    }
}
