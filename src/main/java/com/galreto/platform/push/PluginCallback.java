/*
 * One-method callback; the test passes a lambda that receives the fetched token.
 */
package com.galreto.platform.push;

/**
 * Interface through which the game is answered
 */
public interface PluginCallback {
    void OnTokenFetched(String token);
}
