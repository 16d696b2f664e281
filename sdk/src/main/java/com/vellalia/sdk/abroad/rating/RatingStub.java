package com.vellalia.sdk.abroad.rating;

// Lock class for the RatingController singleton.
public class RatingStub {
}
