/*
 * Declares no members; CommonTest only assigns one to PrefManager.MessageParams.
 */
package com.syvivia.common.dbModel;

public class MessageParametersModel {
}
