package com.ixvelor.salestrack;

public final class BuildConfig {
}
