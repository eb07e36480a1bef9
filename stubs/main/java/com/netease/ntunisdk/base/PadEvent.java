// Stand-in for UniSDK's PadEvent: a game pad event (only a parameter type here).
package com.netease.ntunisdk.base;

public class PadEvent {
}
