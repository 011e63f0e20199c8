/*
 * Gson type token for List<String> that also holds the DomainStorageModule it was created for.
 */
package com.talrilio.edu.webview.module;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListToken extends TypeToken<List<String>> {

    final DomainStorageModule owner;

    StringListToken(DomainStorageModule owner) {
        this.owner = owner;
    }
}
