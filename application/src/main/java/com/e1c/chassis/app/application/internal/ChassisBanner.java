/*
 * Supplies the ASCII-art text Spring Boot prints at startup when the chassis banner is enabled. It
 * ignores the environment and source class and writes the same fixed text every time.
 */
package com.e1c.chassis.app.application.internal;

import java.io.PrintStream;

import org.springframework.boot.Banner;
import org.springframework.core.env.Environment;

final class ChassisBanner implements Banner {

    /**
     * The leading newline makes the art start on a fresh line, and the trailing blank lines pad
     * the space below it.
     */
    private static final String BANNER = "\n" + 
        "           _____ _                   _     \n" + 
        "          / ____| |                 (_)    \n" + 
        "         | |    | |__   __ _ ___ ___ _ ___ \n" + 
        "         | |    | '_ \\ / _` / __/ __| / __|\n" + 
        "         | |____| | | | (_| \\__ \\__ \\ \\__ \\\n" + 
        "          \\_____|_| |_|\\__,_|___/___/_|___/\n" + 
        "                                           \n" + 
        "                                           ";

    @Override
    public void printBanner(Environment environment, Class<?> sourceClass, PrintStream out) {
        // Uses print rather than println because the string already carries its own line breaks.
        out.print(BANNER);
    }
    
}
