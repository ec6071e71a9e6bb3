/*
 * The two store targets that currentMarket chooses between using resource flags.
 */
package com.milero.app.ragereader.util;

enum MarketType {
    GOOGLE,
    AMAZON
}
