/*
 * Debug log that prints each message as one line on standard output.
 */
package somo.phone.core;

import unnamed.DebugLog;

final class ConsoleLogger
        implements DebugLog
{
    ConsoleLogger(VeloComputerMidlet midlet)
    {
    }

    public void write(String s)
    {
        System.out.println(s);
    }
}
