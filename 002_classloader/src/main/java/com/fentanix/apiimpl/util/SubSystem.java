package com.fentanix.apiimpl.util;

/** The subsystems that write traces. */
public enum SubSystem {
    CodeModule
}
