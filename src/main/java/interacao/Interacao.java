/*
 * Base for moves that are also Jogada objects; each subclass's executar calls a Controle method
 * with isRemoto, which only setIsRemoto changes.
 */
package interacao;

import br.ufsc.inf.leobr.cliente.Jogada;

import sistema.Controle;

public abstract class Interacao implements Jogada {

	boolean isRemoto = false;

	public abstract void executar(Controle controle);

	public void setIsRemoto() {
		this.isRemoto = true;
	}

	public boolean getIsRemoto() {
		return this.isRemoto;
	}
}
