/*
 * Sends error and warning text to standard error, and sends errors on to the screen of every
 * registered application instance. Each constructor appends its instance to a static list. log
 * shows a message on its own instance, and logError passes the message to every registered
 * instance's collector.
 */
package unnamed;

import galdetra.GaldetraMidlet;

final public class LogCollector
{
    /**
     * Grows by one element for each collector constructed.
     */
    private static GaldetraMidlet[] midlet = new GaldetraMidlet[0];
    private GaldetraMidlet midlet2;

    public LogCollector(GaldetraMidlet midlet)
    {
        this.midlet2 = midlet;
        GaldetraMidlet[] old = this.midlet;
        this.midlet = new GaldetraMidlet[old.length + 1];
        for(int i = 0; i < old.length; i++) this.midlet[i] = old[i];
        this.midlet[old.length] = midlet;
    }

    public final void log(String text, Exception e)
    {
        TextBuffer log = new TextBuffer("ERROR: " + text + ((e != null) ? ((" EXCEPTION " + e.getClass() + " with message " + e.getMessage())) : ""));
        System.err.println(log);
        if(e != null) e.printStackTrace();
        midlet2.showErrorMessage(log.toString());
    }

    public static void logError(String text, Exception e)
    {
        System.err.println("COMMON ERROR MESSAGE: " + text);
        if(e != null) e.printStackTrace();
        for(int i = 0; i < midlet.length; i++)
        {
            midlet[i].getLogCollector().log(text, e);
        }
    }

    /**
     * Warnings go only to standard error; no screen is shown.
     */
    public static void logWarning(String text, Exception e)
    {
        System.err.println("COMMON WARNING MESSAGE: " + text);
        if(e != null) e.printStackTrace();
    }
}
