package com.qw.demo.eventbus;

/** Real-name state changed. */
public class AuthenticationEvent {
}
