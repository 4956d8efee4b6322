/*
 * Getter-only view of a stored endpoint whose raw data and metadata strings the endpoint models
 * read.
 */
package com.telletor.tydom.endpointmodel;

public interface IEndpoint {
	String getCData();

	String getCMetadata();

	String getData();

	long getErrors();

	String getFirstUsage();

	long getId();

	String getLastUsage();

	String getMetadata();

	String getName();

	String getPicto();

	String getPossibleUsage();

	String getWidgetBehavior();
}
