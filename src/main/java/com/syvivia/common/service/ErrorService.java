package com.syvivia.common.service;

/**
 * The Retrofit service that RestClient hands out for sending errors.
 */
public interface ErrorService {
}
