/*
 * Each opened file connection is wrapped in a proxy whose handler holds the current target. A move
 * opens the new URL and checks that it exists before closing the old target and swapping it in.
 * Every other call is forwarded to the target, and the cause of any exception it throws is
 * rethrown unwrapped.
 */
package org.microemu.cldc.file;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.microedition.ImplFactory;

/**
 * Host replacement: MicroEmulator 2.0.4's JSR-75 FileConnection ignores setFileConnection and the
 * filter of list(filter, includeHidden). This file system implementation (the emulator's --impl)
 * registers the emulator's own one, then hands out its file connections behind a proxy that
 * carries out setFileConnection by opening the child or ("..") parent URL and moving every later
 * call to that connection, and keeps only the names that match the filter ('*' for any text).
 */
public class MovableFileSystem extends FileSystem {

    public void registerImplementation(Map parameters) {
        super.registerImplementation(parameters);
        ImplFactory.registerGCF("file", new MovableConnector((String) parameters.get(fsRootConfigProperty)));
    }

    static final class MovableConnector extends FileSystemConnectorImpl {

        MovableConnector(String fsRoot) {
            super(fsRoot);
        }

        public Connection open(String name, int mode, boolean timeouts) throws IOException {
            Mover mover = new Mover(this, (FileConnection) super.open(name, mode, timeouts), mode);
            return (Connection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
                    new Class[] {FileConnection.class}, mover);
        }

        Connection openHere(String name, int mode) throws IOException {
            return super.open(name, mode, false);
        }
    }

    static final class Mover implements InvocationHandler {

        private final MovableConnector connector;
        private final int mode;
        private FileConnection target;

        Mover(MovableConnector connector, FileConnection target, int mode) {
            this.connector = connector;
            this.target = target;
            this.mode = mode;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equals("setFileConnection")) {
                String url = target.getURL();
                String name = (String) args[0];
                String next = name.equals("..") ? url.substring(0, url.lastIndexOf('/', url.length() - 2) + 1) : url + name;
                FileConnection moved = (FileConnection) connector.openHere(next, mode);
                if (!moved.exists()) {
                    moved.close();
                    throw new IllegalArgumentException(name + " does not exist");
                }
                target.close();
                target = moved;
                return null;
            }
            try {
                Object result = method.invoke(target, args);
                if (method.getName().equals("list") && args != null) {
                    return matching((Enumeration) result, (String) args[0]);
                }
                return result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        private static Enumeration matching(Enumeration names, String filter) {
            String pattern = "\\Q" + filter.replace("*", "\\E.*\\Q") + "\\E";
            Vector kept = new Vector();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                if (name.replaceAll("/$", "").matches(pattern)) {
                    kept.addElement(name);
                }
            }
            return kept.elements();
        }
    }
}
