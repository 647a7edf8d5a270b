/*
 * Holds shared constants: the server endpoints for the driver API, profile images, the socket and
 * chat, plus push-notification broadcast keys, notification ids and a shared-preferences file
 * name. Because Config is an interface, every field is implicitly public, static and final.
 */
package com.lanlelix.android.laddu;

public interface Config
{

    public static final String YOUR_API_URL = "https://rides.example/app/api/Driver/";
    public static final String IMAGE_URL = "https://rides.example/package/upload/rider/profile_image/";
    public static final String YOUR_SOCKET_URL = "https://rides.example:3008";
    public static final String CHATLIST = "https://rides.example/app/api/Driver/chatList";
    public static final String RIDER_TO_DRIVER_CHAT = "https://rides.example/app/api/Driver/drivertorider_chat";

    public static final String TERMSCOND = " https://rides.example/drivertermcondition";
    /**
     * These two have no modifiers but are still public static final constants, because they are
     * declared in an interface.
     */
    String CHAT = "https://rides.example/app/api/Driver/chat";
    String DRIVERCHATLIST= "https://rides.example/app/api/Driver/drivertorider_chatList";


    public static final String TOPIC_GLOBAL = "global";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    public static final String SHARED_PREF = "ah_firebase";
}
