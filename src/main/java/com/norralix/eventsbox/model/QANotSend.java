package com.norralix.eventsbox.model;

/**
 * Question kept in the qaNotSend table until the server accepts it. It is a QANative: the queue
 * stores the same question with only id, name, question, anonymous, screen and send filled.
 */
public class QANotSend extends QANative {
}
