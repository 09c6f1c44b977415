// Stand-in for Umeng's push SDK: one pushed message, with the parts the app reads (custom text,
// extra key/value map, activity to open). A run fills it and hands it to the handlers that
// PushAgent keeps.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String custom;
    public Map<String, String> extra = new HashMap<>();
    public String activity;
}
