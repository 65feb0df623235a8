package com.zalritra.appframework.core.lib;

/**
 * 
 * 链接工具。
 * 
 */
public interface Linker {}
