/*
 * Feeds JsonResolver small JSON texts and checks the beans and lists it builds. Fields are matched
 * to keys by name, except packageName, which reads the key package. Numbers arrive as text, so id
 * 7 becomes "7"; string arrays fill String[] fields, and superclass fields are filled too. An
 * index argument picks one inner array where the data nests arrays in an array. Malformed text and
 * keys of the wrong kind throw, while a bean missing a field's key makes the whole result null.
 */
package com.zalritra.appframework.utils;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The library's JSON to bean mapping, with beans as a caller hands them in. */
public class JsonResolverTest {

	public static class Base {
		String id;
	}

	public static class App extends Base {
		String name;
		String packageName;
		String[] tags;
	}

	public static class Item {
		String n;
	}

	/**
	 * Joins each item's n so a list's content and order compare as one string.
	 */
	private static String names(List<Item> items) {
		StringBuilder sb = new StringBuilder();
		for (Item i : items) sb.append(i.n);
		return sb.toString();
	}

	@Test
	public void fillBeanMapsFieldsPackageKeyStringArrayAndSuperclassFields() {
		App app = JsonResolver.fillBean("{\"app\":{\"id\":7,\"name\":\"Tower\",\"package\":\"org.x.y\","
				+ "\"tags\":[\"a/b\",\"c\"]}}", "app", App.class);
		assertEquals("7", app.id);
		assertEquals("Tower", app.name);
		assertEquals("org.x.y", app.packageName);
		assertEquals(Arrays.asList("a/b", "c"), Arrays.asList(app.tags));

		App inner = JsonResolver.fillBean2floor("{\"data\":{\"app\":{\"id\":1,\"name\":\"n\",\"package\":\"p\","
				+ "\"tags\":[\"t\"]}}}", "data", "app", App.class);
		assertEquals("p", inner.packageName);
		assertEquals(Arrays.asList("t"), Arrays.asList(inner.tags));
	}

	@Test
	public void eachListShapeReadsItsList() {
		assertEquals("ab", names(JsonResolver.fillList("{\"l\":[{\"n\":\"a\"},{\"n\":\"b\"}]}", "l", Item.class)));
		// Index 1 picks the second inner array, so c and d come back and a is skipped.
		assertEquals("cd", names(JsonResolver.fillList2floorOnlyArray(
				"{\"l\":[[{\"n\":\"a\"}],[{\"n\":\"c\"},{\"n\":\"d\"}]]}", "l", 1, Item.class)));
		assertEquals("ef", names(JsonResolver.fillList2floorBlend(
				"{\"a\":{\"b\":[{\"n\":\"e\"},{\"n\":\"f\"}]}}", "a", "b", Item.class)));
		assertEquals("g", names(JsonResolver.fillList3floorBlend(
				"{\"a\":{\"b\":[[{\"n\":\"x\"}],[{\"n\":\"g\"}]]}}", "a", "b", 1, Item.class)));
		// Each element is an object whose b key holds the item.
		assertEquals("hi", names(JsonResolver.fillArray2List(
				"{\"a\":[{\"b\":{\"n\":\"h\"}},{\"b\":{\"n\":\"i\"}}]}", "a", "b", Item.class)));
	}

	@Test
	public void badJsonOrKeysFailAsDocumented() {
		try {
			JsonResolver.fillBean("not json", "app", App.class);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// l holds an object where an array is expected.
			JsonResolver.fillList("{\"l\":{}}", "l", Item.class);
			fail();
		} catch (IllegalStateException expected) {
		}
		try {
			JsonResolver.fillList2floorBlend("{\"a\":{}}", "a", "b", Item.class);
			fail();
		} catch (IllegalStateException expected) {
		}
		// the outer key's failure is only printed; a bad inner key still throws
		assertNull(JsonResolver.fillBean2floor("{}", "data", "app", App.class));
		try {
			JsonResolver.fillBean2floor("{\"data\":{}}", "data", "app", App.class);
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void aFieldWithoutItsKeyGivesNullNotAHalfFilledResult() {
		// Here package is missing; in the next call an item has m instead of n, and in the last an
		// element has c instead of b.
		assertNull(JsonResolver.fillBean("{\"app\":{\"id\":1,\"name\":\"n\",\"tags\":[\"t\"]}}", "app", App.class));
		assertNull(JsonResolver.fillList("{\"l\":[{\"n\":\"a\"},{\"m\":\"b\"}]}", "l", Item.class));
		assertNull(JsonResolver.fillArray2List("{\"a\":[{\"b\":{\"n\":\"h\"}},{\"c\":{}}]}", "a", "b", Item.class));
	}
}
