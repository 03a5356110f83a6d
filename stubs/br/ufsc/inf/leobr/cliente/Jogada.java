package br.ufsc.inf.leobr.cliente;

import java.io.Serializable;

/**
 * Stand-in for the network library's move type, written from its callers: a move crosses the
 * network serialized, so it only needs to be Serializable.
 */
public interface Jogada extends Serializable {
}
