/*
 * Contract for forms that build a job from their inputs and throw when the entered values are
 * invalid.
 */
package de.ixtalia.timedcall.fragments;

import de.ixtalia.timedcall.InvalidInputException;
import de.ixtalia.timedcall.job.AbstractJob;
import de.ixtalia.timedcall.ui.InputNotValidException;

import it.sauronsoftware.cron4j.InvalidPatternException;

public interface Jobable<T extends AbstractJob> {
  public T getJob() throws InputNotValidException, InvalidPatternException, InvalidInputException;
}
