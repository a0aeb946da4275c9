/*
 * Shared Intent action and extra keys and values: PushUtils broadcasts GET_TOKEN_ACTION with
 * PUSH_TYPE naming the service and PUSH_TOKEN holding success or failure.
 */
package com.tutk.kalay.push;

public class Constant {

    public static final String UID = "YOUR_DEVICE_UID";

    public static final String GET_TOKEN_ACTION = "get_token_action";
    public static final String PUSH_TYPE = "push_type";
    public static final String PUSH_TYPE_FCM = "push_type_fcm";
    public static final String PUSH_TYPE_XINGE = "push_type_xinge";
    public static final String PUSH_TOKEN = "push_token";
    public static final String PUSH_TOKEN_SUCCESS = "push_token_success";
    public static final String PUSH_TOKEN_FAILD = "push_token_faild";
}
