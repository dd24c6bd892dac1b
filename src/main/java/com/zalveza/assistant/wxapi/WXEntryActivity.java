/*
 * Adds no code of its own; all of its behavior is inherited from AbsWXCallbackActivity.
 */
package com.zalveza.assistant.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
