package ilog.views.composer.prototypes.wizard;

import java.util.Hashtable;

/**
 * A ReloadableClassLoader loads classes from a byte array.
 * Classes not defined from a byte array are loaded by the system class loader.
 */
class ReloadableClassLoader extends java.lang.ClassLoader {

    private Hashtable classes = new Hashtable();

    synchronized void reloadClass(String className, byte data[])
    {
        try {
            Class c = super.defineClass(className, data, 0, data.length);
            super.resolveClass(c);
            classes.put(className, c);
        }
        catch(Exception | LinkageError e) {
            throw new RuntimeException("Cannot load class " + className, e);
        }
    }

    public synchronized Class loadClass(String className, boolean resolve)
        throws ClassNotFoundException
    {
        Class c = (Class)classes.get(className);
        if (c == null) {
            c = super.findSystemClass(className);
            classes.put(className, c);
        }
        return c;
    }
}
