/*
 * Stand-in for Firebase Instance ID's result: the install's token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
