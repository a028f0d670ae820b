/*
 * Factory helpers for new lists, plus a paired sort that reorders an item list by a parallel list
 * of integer keys.
 */
package com.dortevio.penwriterlib.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 列表工具
 */
public class Lists {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    public static <T> ArrayList<T> newArrayList(int capacity) {
        return new ArrayList<T>(capacity);
    }

    public static <T> LinkedList<T> newLinkedList() {
        return new LinkedList<T>();
    }

    /**
     * 按索引从小到大同时重排两个列表, 每个元素跟随它的索引
     * @param items 元素列表
     * @param indexes 与元素一一对应的索引列表
     */
    public static <T> void sortIncrease(List<T> items, List<Integer> indexes) {
        int len = indexes.size();
        // Sorts positions rather than values so each item moves with its key; Arrays.sort on
        // objects is stable, so equal keys keep their original relative order.
        Integer[] order = new Integer[len];
        for (int i = 0; i < len; i++) {
            order[i] = i;
        }
        // Both lists are snapshotted (keys here, items below) because the final loop overwrites
        // them while still reading old positions; items must have at least indexes.size()
        // elements.
        final List<Integer> keys = new ArrayList<Integer>(indexes);
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Integer.compare(keys.get(a), keys.get(b));
            }
        });
        List<T> oldItems = new ArrayList<T>(items);
        for (int i = 0; i < len; i++) {
            items.set(i, oldItems.get(order[i]));
            indexes.set(i, keys.get(order[i]));
        }
    }
}
