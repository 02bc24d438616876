/* Part of the networking stand-in (see com.androidnetworking.AndroidNetworking). */
package com.androidnetworking.common;

public enum Priority {
    MEDIUM, HIGH, IMMEDIATE
}
