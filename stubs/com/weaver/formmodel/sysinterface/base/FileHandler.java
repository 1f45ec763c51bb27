package com.weaver.formmodel.sysinterface.base;

import java.io.File;

/**
 * Stand-in for the host's mobile-mode file visitor.
 */
public interface FileHandler {

    void handle(File file);
}
