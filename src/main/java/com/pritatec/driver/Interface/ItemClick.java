package com.pritatec.driver.Interface;

/**
 * Marks the screen that shows a list; adapters keep it, and it has no members yet.
 */
public interface ItemClick {
}
