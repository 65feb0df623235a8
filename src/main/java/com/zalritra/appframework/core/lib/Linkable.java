/*
 * Contract for objects that can be bound to a Linker, read it back and unbind.
 */
package com.zalritra.appframework.core.lib;

/**
 * 
 * 可绑定与链接的对象
 * 
 */
public interface Linkable {
    Linker getLinker();

    boolean link(Linker linker);

    void breakLink();
}
