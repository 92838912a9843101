/*
 * Turns a response string into an object of the class that is passed in.
 */
package com.ixnera.jishi.okhttp.callback;

public interface IGenericsSerializator {
    <T> T transform(String response, Class<T> classOfT);
}
