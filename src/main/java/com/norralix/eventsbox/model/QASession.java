package com.norralix.eventsbox.model;

/**
 * Agenda session that holds Q&A, stored in the qa_session table, which has the same columns as
 * poll_session (order is the order_qa column). It is a PollSession under the Q&A name.
 */
public class QASession extends PollSession {
}
