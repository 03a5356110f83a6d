/*
 * Move carrying a shuffle seed, which executar passes with the remote flag to Controle.embaralhar.
 */
package interacao;

import sistema.Controle;

public class InteracaoEmbaralhar extends Interacao {
	private int sementeAleatorio;

	public InteracaoEmbaralhar(int sementeAleatorio) {
		this.sementeAleatorio = sementeAleatorio;
	}

	@Override
	public void executar(Controle controle) {
		controle.embaralhar(this.sementeAleatorio, this.isRemoto);
	}
}
