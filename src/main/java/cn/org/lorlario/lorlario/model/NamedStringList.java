/*
 * Plain holder pairing a name with a list of strings that starts empty.
 */
package cn.org.lorlario.lorlario.model;

import java.util.ArrayList;
import java.util.List;

public class NamedStringList {
	public String name;

	public List<String> items = new ArrayList<>();

}
