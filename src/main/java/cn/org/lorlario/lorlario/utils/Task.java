package cn.org.lorlario.lorlario.utils;

/**
 * A slot of the base activities' task table.
 */
public class Task {
}
