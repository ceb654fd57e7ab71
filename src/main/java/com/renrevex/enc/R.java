package com.renrevex.enc;

public final class R {
}
