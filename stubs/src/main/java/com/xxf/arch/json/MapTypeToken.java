// Stand-in for the xxf app framework (not served): the type of a JSON object read as Map<String, String>.
package com.xxf.arch.json;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class MapTypeToken extends TypeToken<Map<String, String>> {
}
