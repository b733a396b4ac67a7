/*
 * Pairs one record key with a value of any type, fixed once built.
 */
package com.tellanix;

/**
 * 一个键值对，记录中的一项.
 */
public class Kv {
  public final String key;
  public final Object value;

  public Kv(String key, Object value) {
    this.key = key;
    this.value = value;
  }
}
