/*
 * Move carrying a card position, which executar forwards with the remote flag to
 * Controle.desvirar.
 */
package interacao;

import sistema.Controle;

public class InteracaoDesvirar extends Interacao {
	private int posicao;

	public InteracaoDesvirar(int posicao) {
		this.posicao = posicao;
	}

	@Override
	public void executar(Controle controle) {
		controle.desvirar(this.posicao, this.isRemoto);
	}
}
