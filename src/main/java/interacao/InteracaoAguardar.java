/*
 * Move whose executar does nothing; its constructor ignores the position argument.
 */
package interacao;

import sistema.Controle;

public class InteracaoAguardar extends Interacao {
	public InteracaoAguardar(int posicao) {}

	@Override
	public void executar(Controle controle) {}
}
