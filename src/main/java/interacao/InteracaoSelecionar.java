/*
 * Move carrying a card position, which executar forwards with the remote flag to
 * Controle.selecionar.
 */
package interacao;

import sistema.Controle;

public class InteracaoSelecionar extends Interacao {
	private int posicao;

	public InteracaoSelecionar(int posicao) {
		this.posicao = posicao;
	}

	@Override
	public void executar(Controle controle) {
		controle.selecionar(this.posicao, this.isRemoto);
	}
}
