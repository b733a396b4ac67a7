/*
 * Info that gives its fields as an ordered key-value list.
 */
package com.tellanix;

import java.util.List;

/**
 * 可以转成键值对列表的信息.
 */
public interface Kvable {
  List<Kv> toKvList();
}
